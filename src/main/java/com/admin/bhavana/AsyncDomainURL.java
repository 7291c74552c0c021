/*
 * Receives lookup results; ClientData hands its parsed client rows to getClientDetails.
 */
package com.admin.bhavana;

import java.util.ArrayList;

public interface AsyncDomainURL {
    void getClientDetails(ArrayList list);

    void getUserDetails(ArrayList list);
}
