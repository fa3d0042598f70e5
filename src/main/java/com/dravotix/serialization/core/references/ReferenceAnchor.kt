package com.dravotix.serialization.core.references

/**
 * The packed data of one object, stored under its pointer: a save holds one anchor per object.
 */
class ReferenceAnchor(val value: Any, val pointer: ReferencePointer)
