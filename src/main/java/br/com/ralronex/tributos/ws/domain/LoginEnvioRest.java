package br.com.ralronex.tributos.ws.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Body of the AISE REST login (datasnap tauth/login): the web service user and password from the settings.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString(exclude = "password")
public class LoginEnvioRest {

    private String username;

    private String password;

}
