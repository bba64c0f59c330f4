/*
 * Probe protocols for MTR: ALL, ICMP or UDP.
 */
package com.galnotra.sdk.llhdiagnosis

enum class MtrProtocol {
    ALL, ICMP, UDP
}
