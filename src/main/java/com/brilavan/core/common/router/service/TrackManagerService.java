package com.brilavan.core.common.router.service;

public interface TrackManagerService extends ManagerService {
}
