package request

/** POST body types: a JSON object, or a form (multipart when a file is sent). */
enum class BodyType {
    JSON, FORM
}
