/* Stand-in for the business platform's account directory: accounts held in a static list that callers fill. */
package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dc.api.model.Account;

public class AccountUtils {
    public static final List<Account> ACCOUNTS = new ArrayList<>();

    public static List<Account> getAllAccounts(String tenantId) {
        List<Account> accounts = new ArrayList<>();
        for (Account account : ACCOUNTS) {
            if (account.getTenantId().equals(tenantId)) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    public static Account getAccountById(String accountId) {
        for (Account account : ACCOUNTS) {
            if (account.getAccountId().equals(accountId)) {
                return account;
            }
        }
        return null;
    }
}
