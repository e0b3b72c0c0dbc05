/*
 * Serializable holder for one amount kept as text in original, with Lombok supplying accessors,
 * equality and both constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.santander;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class ValorDTO implements Serializable {

    private String original;
}
