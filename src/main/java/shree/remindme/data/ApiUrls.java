/*
 * Holds the server endpoint addresses, each formed by appending a script name to baseUrl. The
 * derived fields are computed once when the class initializes, so assigning a new baseUrl later
 * leaves them pointing at the old one.
 */
package shree.remindme.data;

public class ApiUrls {

    public static String baseUrl = "https://reminders.example/remindme/remindme_api/";
    public static String registerUrl = baseUrl.concat("register.php");
    public static String loginUrl = baseUrl.concat("login.php");

    public static String saveEventUrl = baseUrl.concat("save_event.php");
    public static String getEventListUrl = baseUrl.concat("get_event_list.php");
    public static String deleteEventUrl = baseUrl.concat("delete_event.php");
    public static String updateEventUrl = baseUrl.concat("update_event.php");

    public static String updatePasswordUrl = baseUrl.concat("update_password.php");
    public static String gcmIdsUrl = baseUrl.concat("gcm_ids.php");
    public static String appUpdateUrl = baseUrl.concat("app_update.php");

    public static String updateUserInfoUrl = baseUrl.concat("update_user_info.php");

}
