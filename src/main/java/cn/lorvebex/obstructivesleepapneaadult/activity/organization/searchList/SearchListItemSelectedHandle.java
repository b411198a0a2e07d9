/*
 * Receives the name of the row tapped in the search list.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList;

public interface SearchListItemSelectedHandle {
    void selectedHospital(String hospitalName);
}
