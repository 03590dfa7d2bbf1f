package com.lanratra.takaincome.models

/** A user's points, stored at users/<uid>. */
class Money(var value: Double = 0.0)
