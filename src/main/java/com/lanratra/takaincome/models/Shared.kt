package com.lanratra.takaincome.models

/** Set at shared/<uid> once the user has shared the app. */
class Shared(var shared: Boolean = false)
