/*
 * Declares a class whose only member is a RemoteServiceImpl field.
 */
package ru.priridex.cesarconnect.data.dataprovider.service;

public class TestRemoteServiceImpl {
    private RemoteServiceImpl remoteService;
}
