package br.com.ralronex.tributos.domain;

import java.io.Serializable;
import java.time.LocalDate;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of the daily movement (movimentação diária) of an entity: the entity and the day.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class MovimentacaoDiariaId implements Serializable {

    private Long entidade;

    private LocalDate data;
}
