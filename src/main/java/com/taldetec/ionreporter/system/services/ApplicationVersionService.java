/*
 * Declares lookups for the current application version and the available versions. The
 * LinkedHashSet return type keeps insertion order and holds no two equal entries.
 */
package com.taldetec.ionreporter.system.services;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;

import java.util.LinkedHashSet;

import org.springframework.stereotype.Service;

@Service("applicationVersionService")
public interface ApplicationVersionService {
    public ApplicationVersion getCurrentApplicationVersion();
    public LinkedHashSet<ApplicationVersion> getAvailableApplicationVersions();
}
