package br.com.ralronex.tributos.dto.laudomaringa;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Login body of the Maringá laudo service (user and password from the parameters).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString(exclude = "password")
public class LaudoMaringaRequestLogin {

    private String username;

    private String password;

}
