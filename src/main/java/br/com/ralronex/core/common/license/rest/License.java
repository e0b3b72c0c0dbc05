package br.com.ralronex.core.common.license.rest;

import java.time.LocalDate;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A licence as the licence server returns it: validity date, code and password.
 */
@Getter
@Setter
@NoArgsConstructor
@ToString(exclude = "password")
public class License {

    private LocalDate date;
    private String code;
    private String password;
}
