/*
 * Stand-in for the IGAWorks SDK (ads, analytics and push, not served).
 */
package com.igaworks.liveops.pushservice;

public interface RegistrationIdEventListener {
    void onReceiveRegistrationId(String registrationId);
}
