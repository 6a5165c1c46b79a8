package unnamed;

/**
 * Header of a parsed reply; the handler makes one per document and reads nothing from it.
 */
class RequestHeader {
}
