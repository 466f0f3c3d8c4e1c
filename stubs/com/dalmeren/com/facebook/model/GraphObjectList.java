// Stand-in for the Facebook SDK's list of Graph objects (a sign-in service's client).
package com.dalmeren.com.facebook.model;

import java.util.List;

public interface GraphObjectList<T> extends List<T> {
}
