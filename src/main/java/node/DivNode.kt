package node

/** A node of a div tree, known by its id. */
class DivNode(val id: Long)
