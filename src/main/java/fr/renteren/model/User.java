package fr.renteren.model;

/**
 * The signed-in account.
 */
public class User {

    private String login;
    private String passwd;
    private String email;
    private int status;

    public User() {
    }

    /**
     * Email stays null and status stays 0 until their setters are called.
     */
    public User(String login, String passwd) {
        this.login = login;
        this.passwd = passwd;
    }

    public User(String login, String passwd, String email) {
        // Delegates so the login and the password are set in one place; only the email is added
        // here.
        this(login, passwd);
        this.email = email;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The password is left out of the text, which goes to the logs. */
    @Override
    public String toString() {
        return "User{login=" + login + ", email=" + email + ", status=" + status + "}";
    }
}
