package com.brilavan.core.common.router.service;

public interface ExtentionManagerService extends ManagerService {
}
