// Stand-in for afinal's request parameters (net.tsz.afinal.http.AjaxParams). The callers pass none
// (null) to FinalHttp.download, so it has no members.
package net.tsz.afinal.http;

public class AjaxParams {
}
