package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of a debt kind of a correction setting: the setting's key (entidade, exercício, sequência) and the debt kind.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class EntidadeCorrecaoDividaId implements Serializable {

    private Long entidade;

    private Long exercicio;

    private Long sequencia;

    /**
     * Code of the dívida (guia de recolhimento).
     */
    @Column(name = "guiarecolhimento")
    private Long divida;
}
