/*
 * Carries an instruction to change a boleto's due date, filled by from() from the boleto and its
 * Convenio. The command is fixed to ALTERACAO_VENCIMENTO with a specific-date type. The due date
 * is held as text rather than as a LocalDate.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.enums.integracaoboleto.sicredi.TipoComplementoInstrucaoSicredi;
import br.com.ralronex.tributos.enums.integracaoboleto.sicredi.TipoInstrucaoComandoSicredi;
import br.com.ralronex.tributos.enums.integracaoboleto.sicredi.TipoVencimentoSicredi;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

@Data
public class AlteracaoVencimentoBoletoSicrediDTO {

  private String agencia;
  private String posto;
  private String cedente;
  private String nossoNumero;
  private TipoInstrucaoComandoSicredi instrucaoComando;
  private TipoComplementoInstrucaoSicredi complementoInstrucao;
  private TipoVencimentoSicredi tipoVencimento;
  private String data1;

  /**
   * Reads through boleto → model → convenio → bank account → agency, so a null link anywhere in
   * that chain throws a NullPointerException.
   */
  public static AlteracaoVencimentoBoletoSicrediDTO from(Bloqueto boleto, LocalDate vencimento) {
    Convenio convenio = boleto.getModeloBloqueto().getConvenio();
    AlteracaoVencimentoBoletoSicrediDTO dto = new AlteracaoVencimentoBoletoSicrediDTO();
    // Zero-pads the agency on the left to four characters, so "812" becomes "0812". Longer values
    // are kept as they are, and a null agency stays null.
    dto.setAgencia(StringUtils.leftPad(convenio.getContaBancaria().getAgencia().getAgencia(), 4, "0"));
    dto.setPosto(convenio.getCodigoPosto());
    dto.setCedente(convenio.getCodigoCedente());
    dto.setNossoNumero(boleto.getNossoNumero());
    dto.setInstrucaoComando(TipoInstrucaoComandoSicredi.ALTERACAO_VENCIMENTO);
    // No complement is sent for this instruction, so the field is left null.
    dto.setComplementoInstrucao(null);
    dto.setTipoVencimento(TipoVencimentoSicredi.DATA_ESPECIFICA);
    dto.setData1(vencimento);
    return dto;
  }

  /**
   * Lombok does not generate a String setter because this method exists. The date is stored as
   * "dd/MM/yyyy", with the day and month as two digits and the year as four. A null date throws a
   * NullPointerException.
   */
  public void setData1(LocalDate data) {
    this.data1 = data.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
  }
}
