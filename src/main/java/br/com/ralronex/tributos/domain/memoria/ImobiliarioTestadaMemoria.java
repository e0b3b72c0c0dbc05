/*
 * JPA entity for one frontage (testada) of a property registration snapshot, keyed by an embedded
 * composite id and compared only by that id. It holds measurements, flags stored as strings,
 * zoning and axis links, and a read-only link back to the owning CadastroImobiliarioMemoria. merge
 * overwrites the editable values from another instance.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Eixo;
import br.com.ralronex.tributos.domain.Zoneamento;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "tribimobiliariotestadamemoria")
@Data
@EqualsAndHashCode(of = "id")
public class ImobiliarioTestadaMemoria implements EloEntity<ImobiliarioTestadaMemoriaId> {

  @EmbeddedId
  private ImobiliarioTestadaMemoriaId id;

  /**
   * New instances start at zero rather than null, and the same holds for tamanhoAdicional and
   * tamanhoGuiaRebaixada.
   */
  @Caption("Tamanho da Testada")
  private BigDecimal tamanhoTestada = BigDecimal.ZERO;

  @Caption("Tamanho Adicional")
  private BigDecimal tamanhoAdicional = BigDecimal.ZERO;

  /**
   * The converter stores the Boolean as a string column; new frontages default to not principal.
   */
  @Convert(converter = BooleanToStringConverter.class)
  @Caption("Principal")
  private Boolean principal = Boolean.FALSE;

  @Column(length = 10)
  @Caption("Número")
  private String numero;

  /**
   * Stored as a string through the same converter; it defaults to true, unlike principal.
   */
  @Convert(converter = BooleanToStringConverter.class)
  @Caption("Utiliza Para Cálculo")
  private Boolean utilizaParaCalculo = Boolean.TRUE;

  @ManyToOne
  @JoinColumn(name = "idzoneamento", referencedColumnName = "idzoneamento")
  @Caption("Zoneamento")
  private Zoneamento zoneamento;

  @ManyToOne
  @JoinColumn(name = "ideixo", referencedColumnName = "ideixo")
  @Caption("Eixo")
  private Eixo eixo;

  @Caption("Tamanho Guia Rebaixada")
  private BigDecimal tamanhoGuiaRebaixada = BigDecimal.ZERO;

  @Caption("Guias Rebaixadas")
  private Long guiasRebaixadas;

  /**
   * Lazy, so the parent row is loaded only when this getter is first used.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumns({
    // All three join columns are insertable and updatable false, so setting this association never
    // writes the columns; their stored values come from other mappings of the same columns.
    @JoinColumn(name = "idmemoriacadastro", referencedColumnName = "idmemoriacadastro", insertable = false, updatable = false),
    @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", insertable = false, updatable = false),
    @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", insertable = false, updatable = false)
  })
  private CadastroImobiliarioMemoria cadastroImobiliarioMemoria;

  /**
   * Copies seven fields from the given frontage; the id, the parent link, tamanhoGuiaRebaixada and
   * guiasRebaixadas keep their current values.
   */
  public void merge(ImobiliarioTestadaMemoria testada) {
    tamanhoTestada = testada.getTamanhoTestada();
    tamanhoAdicional = testada.getTamanhoAdicional();
    principal = testada.getPrincipal();
    numero = testada.getNumero();
    utilizaParaCalculo = testada.getUtilizaParaCalculo();
    eixo = testada.getEixo();
    zoneamento = testada.getZoneamento();
  }

}
