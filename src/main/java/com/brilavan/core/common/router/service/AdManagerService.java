package com.brilavan.core.common.router.service;

public interface AdManagerService extends ManagerService {
}
