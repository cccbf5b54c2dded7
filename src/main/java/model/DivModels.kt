package model

// The div model types that the listeners pass on; nothing reads their members.

class DivAction

class DivImage

class DivMedia

class DivSeparator

class DivText

class DivVariable

class ViewStateMap
