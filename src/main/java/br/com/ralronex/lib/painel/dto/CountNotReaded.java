package br.com.ralronex.lib.painel.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Number of notifications the current user has not read yet, as the painel API returns it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CountNotReaded {

    private Long count;
}
