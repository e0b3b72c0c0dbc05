/*
 * Sets the contract for generators that turn a Bloqueto into barcode data, plus default helpers
 * built on the Stella boleto library. gerar is the one abstract method. An implementation can call
 * getNovoBoleto, which takes dates from getDatasParaGeracaoBoleto, the payee from getBeneficiario,
 * the amount from calculaValorBoleto and the document number from the bloqueto number.
 */
package br.com.ralronex.tributos.domain;

import br.com.caelum.stella.boleto.Beneficiario;
import br.com.caelum.stella.boleto.Boleto;
import br.com.caelum.stella.boleto.Datas;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;

import java.time.LocalDate;

import org.apache.commons.lang3.StringUtils;

public interface NossoNumero {

    CodigoBarrasDTO gerar(Bloqueto bloqueto);
    
    /**
     * Sets both document and processing date to dataInicial and the due date to dataVencimento,
     * then asks a throwaway Stella Boleto for its due-date factor. A null date throws when its day
     * is read.
     */
    default String getFatorVencimento(LocalDate dataInicial, LocalDate dataVencimento) {
        Datas datas = Datas.novasDatas()
                .comDocumento(dataInicial.getDayOfMonth(), dataInicial.getMonthValue(), dataInicial.getYear())
                .comProcessamento(dataInicial.getDayOfMonth(), dataInicial.getMonthValue(), dataInicial.getYear())
                .comVencimento(dataVencimento.getDayOfMonth(), dataVencimento.getMonthValue(), dataVencimento.getYear());

        return Boleto.novoBoleto().comDatas(datas).getFatorVencimento();
    }

    /**
     * The issue date serves as both document and processing date.
     */
    default Datas getDatasParaGeracaoBoleto(Bloqueto boleto){
        return Datas.novasDatas()
                .comDocumento(boleto.getDataEmissao().getDayOfMonth(), boleto.getDataEmissao().getMonthValue(), boleto.getDataEmissao().getYear())
                .comProcessamento(boleto.getDataEmissao().getDayOfMonth(), boleto.getDataEmissao().getMonthValue(), boleto.getDataEmissao().getYear())
                .comVencimento(boleto.getDataVencimento().getDayOfMonth(), boleto.getDataVencimento().getMonthValue(), boleto.getDataVencimento().getYear());
    }

    /**
     * The document number is getBloqueto().toString(), so a null bloqueto number throws here.
     */
    default Boleto getNovoBoleto(Bloqueto boleto, br.com.caelum.stella.boleto.Banco banco, String nossoNumero){
        return Boleto.novoBoleto()
                .comBanco(banco)
                .comDatas(getDatasParaGeracaoBoleto(boleto))
                .comBeneficiario(getBeneficiario(boleto, nossoNumero))
                .comValorBoleto(boleto.calculaValorBoleto())
                .comNumeroDoDocumento(boleto.getBloqueto().toString());
    }


    /**
     * Reads the agreement through modeloBloqueto.convenio. The payee code is the account number
     * padded on the left with zeros to 8 characters, for example "12345" becomes "00012345".
     * leftPad leaves longer values whole and gives null for a null account.
     */
    default Beneficiario getBeneficiario(Bloqueto boleto, String nossoNumero) {

        return Beneficiario.novoBeneficiario()
                .comNumeroConvenio(boleto.getModeloBloqueto().getConvenio().getNumeroConvenio())
                .comCarteira(boleto.getModeloBloqueto().getConvenio().getCarteira())
                .comNossoNumero(nossoNumero)
                .comCodigoBeneficiario(StringUtils.leftPad(boleto.getModeloBloqueto().getConvenio().getContaBancaria().getConta(), 8, "0"));
    }
}
