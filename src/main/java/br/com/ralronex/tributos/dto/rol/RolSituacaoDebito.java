/*
 * Maps each debt-situation option to the list of situation codes it selects.
 */
package br.com.ralronex.tributos.dto.rol;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum RolSituacaoDebito {
    NORMAL(List.of(Long.valueOf(0L))),
    DA_OU_JUIZO(List.of(Long.valueOf(1L), Long.valueOf(2L))),
    TODOS(List.of(Long.valueOf(0L), Long.valueOf(1L), Long.valueOf(2L)));

    private final List<Long> values;

}
