package util

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

// The app-wide job: one failing child does not cancel the others.
fun createJob(): CompletableJob = SupervisorJob()
