package com.selsaren.snl.alerts;

/**
 * Service managing the alerts.
 */
public interface IAlertService {

}
