/*
 * Converts one calculation item between its DassendaArquivoCalculoItem entity form and this
 * transfer object, in both directions. The constructor that takes an entity reads its eleven
 * fields through getters, and toEntity writes the same eleven fields back into a new entity,
 * mapping each one directly. Lombok generates the accessors, the all-arguments constructor and the
 * builder.
 */
package br.com.ralronex.tributos.dto.supersimples.dassenda;

import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoCalculoItem;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Data
@Builder
public class DassendaArquivoCalculoItemDTO {
  private Long id;
  private String registro;
  private Long periodoApuracao;
  private String codigoReceitaPrincipal;
  private BigDecimal valorPrincipal;
  private BigDecimal codigoReceitaMulta;
  private BigDecimal valorMulta;
  private BigDecimal codigoReceitaJuros;
  private BigDecimal valorJuros;
  private String unidadeFederativa;
  private Long codigoMunicipio;

  /**
   * Builds a fresh entity on every call and copies all eleven fields, including id, so a null id
   * on this DTO stays null on the returned entity.
   */
  public DassendaArquivoCalculoItem toEntity() {
    DassendaArquivoCalculoItem dassendaArquivoCalculoItem =
      new DassendaArquivoCalculoItem();
    dassendaArquivoCalculoItem.setId(this.id);
    dassendaArquivoCalculoItem.setRegistro(this.registro);
    dassendaArquivoCalculoItem.setPeriodoApuracao(this.periodoApuracao);
    dassendaArquivoCalculoItem.setCodigoReceitaPrincipal(this.codigoReceitaPrincipal);
    dassendaArquivoCalculoItem.setValorPrincipal(this.valorPrincipal);
    dassendaArquivoCalculoItem.setCodigoReceitaMulta(this.codigoReceitaMulta);
    dassendaArquivoCalculoItem.setValorMulta(this.valorMulta);
    dassendaArquivoCalculoItem.setCodigoReceitaJuros(this.codigoReceitaJuros);
    dassendaArquivoCalculoItem.setValorJuros(this.valorJuros);
    dassendaArquivoCalculoItem.setUnidadeFederativa(this.unidadeFederativa);
    dassendaArquivoCalculoItem.setCodigoMunicipio(this.codigoMunicipio);
    return dassendaArquivoCalculoItem;
  }
  public DassendaArquivoCalculoItemDTO(DassendaArquivoCalculoItem item) {
    this.setId(item.getId());
    this.setRegistro(item.getRegistro());
    this.setPeriodoApuracao(item.getPeriodoApuracao());
    this.setCodigoReceitaPrincipal(item.getCodigoReceitaPrincipal());
    this.setValorPrincipal(item.getValorPrincipal());
    this.setCodigoReceitaMulta(item.getCodigoReceitaMulta());
    this.setValorMulta(item.getValorMulta());
    this.setCodigoReceitaJuros(item.getCodigoReceitaJuros());
    this.setValorJuros(item.getValorJuros());
    this.setUnidadeFederativa(item.getUnidadeFederativa());
    this.setCodigoMunicipio(item.getCodigoMunicipio());
  }
}
