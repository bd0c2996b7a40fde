// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ui;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** Licence data of the IDE. The stand-in has no licence: getInstance() always answers null. */
public abstract class LicensingFacade {
    public String licensedTo;
    public String licenseeEmail;
    public List<String> restrictions;
    public String metadata;
    public Date perpetualFallbackDate;
    public Date expirationDate;
    public Map<String, Date> expirationDates;

    public static LicensingFacade getInstance() {
        return null;
    }

    public abstract String getConfirmationStamp(String productCode);
}
