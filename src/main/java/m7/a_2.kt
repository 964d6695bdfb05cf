package m7

/** POST body types: a JSON object, or a form (multipart when a file is sent). */
enum class a_2 {
    JSON, FORM
}
