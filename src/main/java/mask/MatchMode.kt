package mask

enum class MatchMode {
    /** The format that fits the whole typed text best is applied. */
    WHOLE_STRING
}
