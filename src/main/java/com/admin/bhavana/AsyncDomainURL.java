package com.admin.bhavana;

import java.util.ArrayList;

public interface AsyncDomainURL {
    void getCleintDetails(ArrayList list);

    void getUserDetails(ArrayList list);
}
