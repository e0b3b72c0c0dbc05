/*
 * Item row under a DassendaArquivoCalculo: a period, receipt codes, principal, fine and interest
 * amounts, a unidadeFederativa and a municipality code. It points to its calculation, which is
 * required and mirrored by that calculation's itens list. It also points directly to the file,
 * which no collection on DassendaArquivo mirrors.
 */
package br.com.ralronex.tributos.domain.supersimples.dassenda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Entity
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@Table(name = "tribdassendaregistro01100")
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class DassendaArquivoCalculoItem implements EloEntity<Long> {

    @Id
    @Column(name = "id01100")
    @EloSequence(sequenceName = "s05iddassenda01100")
    private Long id;

    @Column(name = "reg")
    private String registro;

    @Column(name = "pa")
    private Long periodoApuracao;

    @Column(name = "codrecp")
    private String codigoReceitaPrincipal;

    @Column(name = "valorprinc")
    private BigDecimal valorPrincipal;

    @Column(name = "valorrecm")
    private BigDecimal codigoReceitaMulta;

    @Column(name = "valorm")
    private BigDecimal valorMulta;

    @Column(name = "codrecj")
    private BigDecimal codigoReceitaJuros;

    @Column(name = "valorj")
    private BigDecimal valorJuros;

    @Column(name = "uf")
    private String unidadeFederativa;

    @Column(name = "codmunic")
    private Long codigoMunicipio;

    /**
     * Set independently of dassendaArquivoCalculo. Cascades from the file reach items only through
     * the calculation, and nothing here ties this value to the calculation's own file.
     */
    @ManyToOne
    @JoinColumn(name = "iddassendaarquivo")
    private DassendaArquivo dassendaArquivo;

    /**
     * Owning, NOT NULL side: adding an item to itens without setting this writes no key.
     */
    @ManyToOne
    @JoinColumn(name = "id01000", nullable = false)
    private DassendaArquivoCalculo dassendaArquivoCalculo;
}
