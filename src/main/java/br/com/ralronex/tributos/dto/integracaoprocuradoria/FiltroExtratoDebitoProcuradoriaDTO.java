/*
 * Query-parameter filter for a debt statement request in the procuradoria integration. Dates are
 * bound from ISO yyyy-MM-dd strings, and each field carries a description for the OpenAPI docs.
 * toFiltroExtratoDebitoDTO turns it into the general FiltroExtratoDebitoDTO. It adds one cadastro
 * entry built from the caller's type code and id and copies every other field one-to-one.
 */
package br.com.ralronex.tributos.dto.integracaoprocuradoria;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.FiltroExtratoDebitoDTO;

import io.swagger.v3.oas.annotations.Parameter;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@NoArgsConstructor
public class FiltroExtratoDebitoProcuradoriaDTO {

  @Parameter(description = "Filtro débito")
  private TipoExtratoDebitoEnum filtroDebito;

  @Parameter(description = "Data de Lançamento Inicial")
  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
  private LocalDate dataLancamentoInicial;

  @Parameter(description = "Data de Lançamento Final")
  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
  private LocalDate dataLancamentoFinal;

  @Parameter(description = "Data de Vencimento Inicial")
  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
  private LocalDate dataVencimentoInicial;

  @Parameter(description = "Data de Vencimento Final")
  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
  private LocalDate dataVencimentoFinal;

  @Parameter(description = "Ano")
  private String ano;

  @Parameter(description = "Dívida")
  private String divida;

  @Parameter(description = "SubDívida")
  private String subDivida;

  @Parameter(description = "Parcela")
  private String parcela;

  @Parameter(description = "Número da CDA")
  private String numeroCda;

  @Parameter(description = "Exercício da CDA")
  private String exercicioCda;

  @Parameter(description = "ID do Débito")
  private Long idDebito;

  @Parameter(description = "ID do Parcelamento")
  private Long idParcelamento;

  /**
   * Builds a new FiltroExtratoDebitoDTO on each call. The cadastro type and id are not fields of
   * this class, so the caller must pass them. Any field left null here stays null in the result,
   * except filtroDebito.
   */
  public FiltroExtratoDebitoDTO toFiltroExtratoDebitoDTO(Long tipoCadastro, Long cadastroGeral) {
    FiltroExtratoDebitoDTO dto = new FiltroExtratoDebitoDTO();
    // Requires getCadastros() on a newly constructed FiltroExtratoDebitoDTO to return a collection
    // that accepts add. The numeric tipoCadastro is turned into a TipoCadastro by fromValue.
    dto.getCadastros().add(new CadastroGeralResumidoDTO(TipoCadastro.fromValue(tipoCadastro), cadastroGeral));
    dto.setFiltroCard(Optional.ofNullable(filtroDebito).orElse(TipoExtratoDebitoEnum.TODOS));
    dto.setDataLancamentoInicial(dataLancamentoInicial);
    dto.setDataLancamentoFinal(dataLancamentoFinal);
    dto.setDataVencimentoInicial(dataVencimentoInicial);
    dto.setDataVencimentoFinal(dataVencimentoFinal);
    dto.setAno(ano);
    dto.setDivida(divida);
    dto.setSubDivida(subDivida);
    dto.setParcela(parcela);
    dto.setNumeroCda(numeroCda);
    dto.setExercicioCda(exercicioCda);
    dto.setIdDebito(idDebito);
    dto.setIdParcelamento(idParcelamento);
    return dto;
  }
}
