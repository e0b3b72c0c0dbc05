/*
 * Wraps a set of protesto ids in a mutable Lombok bean.
 */
package br.com.ralronex.tributos.dto;

import java.util.HashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class VerificarDivergenciasDevedoresDTO {

    /**
     * Starts as an empty HashSet, so repeated ids collapse into one entry.
     */
    private Set<Long> idsProtesto = new HashSet<>();

}
