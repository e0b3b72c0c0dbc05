package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import java.io.Serializable;
import java.time.LocalDate;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of a row of the revenue analysis: the month of the analysis and the movement day.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class AnaliseArrecadacaoId implements Serializable {

    private Long mes;

    private LocalDate data;
}
