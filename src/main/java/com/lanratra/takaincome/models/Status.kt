package com.lanratra.takaincome.models

/** Whether a user is signed in on a device, stored at loginStatus/<uid>. */
class Status(var loggedIn: Boolean = false)
