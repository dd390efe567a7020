// Stand-in for the Criteo Publisher SDK's com.criteo.publisher.logging.LogMessage (a log line of the SDK).
package com.criteo.publisher.logging

data class LogMessage(val message: String?)
