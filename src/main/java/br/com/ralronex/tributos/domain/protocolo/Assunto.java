/*
 * Maps PTCASSUNTO rows keyed by the assunto column, exposed here as id, with the other fields
 * mapped without explicit column settings.
 */
package br.com.ralronex.tributos.domain.protocolo;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name="PTCASSUNTO")
public class Assunto implements EloEntity<Long> {

    @Id
    @Column(name = "assunto")
    private Long id;

    private String descricao;

    private String complemento;

    private Long limiteDias;

    private Long tempoArquivamento;

    private Long posteLuz;
}
