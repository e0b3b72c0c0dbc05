/*
 * JPA entity for a payment request under a Convenio, stored in tribsolicitacaopagamento. Its
 * situacao is saved through a converter into a one-character column. It owns a list of file rows
 * that follows the request's persistence lifecycle and is left out of JSON. Equality and toString
 * use only id.
 */
package br.com.ralronex.tributos.domain.solicitacaopagamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.SituacaoSolicitacaoPagamentoConverter;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.enums.SituacaoSolicitacaoPagamento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "tribsolicitacaopagamento")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class SolicitacaoPagamento implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05IDSOLICITACAOPAGAMENTO")
    private Long id;

    private Long codigoSolicitacao;

    @ManyToOne
    @JoinColumn(name = "idconvenio", referencedColumnName = "id")
    @NotNull
    private Convenio convenio;

    /**
     * SituacaoSolicitacaoPagamentoConverter turns the enum into the stored value, which must fit
     * in the one-character column.
     */
    @Convert(converter = SituacaoSolicitacaoPagamentoConverter.class)
    @Column(length = 1)
    private SituacaoSolicitacaoPagamento situacao;

    private Integer quantidadeArquivo;
    private Integer quantidadeRegistros;
    private LocalDate dataInclusao;
    private LocalDate dataProcessamento;
    private LocalDate dataReferencia;

    /**
     * The file's solicitacaoPagamento field owns the idSolicitacao foreign key. Cascade ALL saves
     * files with the request, and orphanRemoval deletes any file removed from this list.
     */
    @JsonIgnore
    @OneToMany(mappedBy="solicitacaoPagamento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<SolicitacaoPagamentoArquivo> arquivos = new ArrayList<>();

}
