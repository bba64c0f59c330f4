/*
 * Stand-in for the SDK's server: real-name identify (cmd 300). The name and id number come
 * Base64-encoded (identity_name, identity_code); a Chinese resident id number is checked (18 chars,
 * date of birth, check character), and the account keeps the identity and the age it gives.
 * The older real-name form sends them plain (name, id_card, birthday yyyyMMdd): a Vietnamese id
 * number of 9 digits, or of 12 whose century-and-sex digit and year digits match the birthday.
 */
package localserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;

public final class IdentifyRoute implements Route {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        ServerState.Account account = state.session(req.longParam("app_uid"), req.param("app_token"));
        if (account == null) {
            return Reply.error(ServerError.BAD_TOKEN);
        }
        boolean plain = req.param("identity_code") == null;
        String name = plain ? req.param("name") : decode(req.param("identity_name"));
        String id = plain ? req.param("id_card") : decode(req.param("identity_code"));
        LocalDate birth = id == null ? null : plain ? vietnamBirthDate(id, req.param("birthday")) : birthDate(id);
        if (name == null || name.trim().isEmpty() || birth == null) {
            return Reply.error(ServerError.BAD_IDENTITY);
        }
        state.identify(account, name.trim(), id, Period.between(birth, LocalDate.now()).getYears());
        JsonObject data = AccountJson.identity(account);
        server.print("identified " + account.uid + " age " + account.age);
        return Reply.ok(data);
    }

    private static String decode(String value) {
        try {
            return value == null ? null : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The birthday (yyyyMMdd) given with a valid Vietnamese id number, else null. */
    private static LocalDate vietnamBirthDate(String id, String birthday) {
        if (!(id.length() == 9 || id.length() == 12) || !id.chars().allMatch(Character::isDigit)
                || birthday == null || !birthday.matches("\\d{8}")) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(birthday.substring(0, 4)),
                    Integer.parseInt(birthday.substring(4, 6)), Integer.parseInt(birthday.substring(6, 8)));
            // 12 digits: the 4th gives the century (0-1 1900s, 2-3 2000s ...), the 5th and 6th the year
            int year = 1900 + (id.charAt(3) - '0') / 2 * 100 + Integer.parseInt(id.substring(4, 6));
            return birth.isAfter(LocalDate.now()) || id.length() == 12 && year != birth.getYear() ? null : birth;
        } catch (DateTimeException e) {
            return null;
        }
    }

    /** The date of birth of a valid id number, else null. */
    private static LocalDate birthDate(String id) {
        if (id.length() != 18 || !id.substring(0, 17).chars().allMatch(Character::isDigit)) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        if (Character.toUpperCase(id.charAt(17)) != CHECK.charAt(sum % 11)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)),
                    Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14)));
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (DateTimeException e) {
            return null;
        }
    }
}
