// Stand-in for the payment pinpad (a device, not rebuilt here): it approves a positive amount with a new transaction.
package com.pinpad;

import java.util.UUID;

import org.json.JSONObject;

public class Pinpad {

    public static JSONObject pay(double amount) throws Exception {
        if (amount <= 0) {
            throw new Exception("Valor inválido");
        }
        return new JSONObject().put("transacao", UUID.randomUUID().toString()).put("valor", amount).put("status", "APROVADA");
    }
}
