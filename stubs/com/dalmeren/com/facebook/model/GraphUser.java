// Stand-in for the Facebook SDK's Graph user (a sign-in service's client): the answer of "me".
package com.dalmeren.com.facebook.model;

public interface GraphUser extends GraphObject {
}
