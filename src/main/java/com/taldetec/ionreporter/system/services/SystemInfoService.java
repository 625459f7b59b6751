/*
 * Declares one lookup that returns the bean of system component version strings.
 */
package com.taldetec.ionreporter.system.services;

import com.taldetec.ionreporter.system.services.model.SystemInfo;

import org.springframework.stereotype.Service;

@Service("systemInfoService")
public interface SystemInfoService {
    
    SystemInfo getSystemInfo();
}
