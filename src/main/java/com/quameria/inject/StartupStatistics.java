/*
 * Mutable counters and timestamps shared by the scanner, BeanFactory and TimiInject during one
 * startup, written directly and read for the summary log.
 */
package com.quameria.inject;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动统计信息
 */
class StartupStatistics {

    final List<String> scannedPackages = new ArrayList<>();
    int scannedClasses = 0;
    int registeredBeans = 0;
    int injectedFields = 0;
    int postConstructInvocations = 0;
    long scanStartTime = 0;
    long scanEndTime = 0;
    long iocStartTime = 0;
    long iocEndTime = 0;
    long injectionTotalTime = 0;
    long injectionCurrentStart = 0;
    long postConstructTotalTime = 0;
    long postConstructCurrentStart = 0;

}
