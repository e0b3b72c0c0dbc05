/*
 * Holds the criteria for a debt query and turns them into one SQL condition fragment on alias a
 * through generateWhere. Each field that is not null or blank appends a " AND " clause, and the
 * result is an empty string when nothing is set. No named parameters are used: the type's value is
 * inlined, and the other fields are expanded by MultiValueFilter.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Filtro de consulta da dívida ativa.
 */
@Data
public class FiltroConsultaDebitoDividaAtivaAvulsaDTO {
    
    private TipoCadastro tipoCadastro;
    private String cadastroGeral;
    private String anoDebito;
    private String divida;
    private String subDivida;
    
    /**
     * Every clause starts with " AND ", so the returned text must follow an existing condition in
     * the caller's query.
     */
    private String addAND(String clausula) {
        return " AND " + clausula;
    }
    
    /**
     * Monta uma cláusula válida para a consulta.
     * 
     * @return String
     */
    public String generateWhere() {
        StringBuilder where = new StringBuilder();
        
        // %d requires tipoCadastro.getValue() to return an integral number, otherwise
        // String.format throws; a value of 2 yields " AND a.TIPOCADASTRO = 2".
        if (Objects.nonNull(tipoCadastro)) {
            where.append(addAND(String.format("a.TIPOCADASTRO = %d", tipoCadastro.getValue())));
        }
        
        if (StringUtils.isNotBlank(cadastroGeral)) {
            where.append(addAND(MultiValueFilter.generateFilters(cadastroGeral, "a.CADASTROGERAL")));
        }
        
        if (StringUtils.isNotBlank(anoDebito)) {
            where.append(addAND(MultiValueFilter.generateFilters(anoDebito, "a.EXERCICIO")));
        }
        
        // divida filters the GUIARECOLHIMENTO column.
        if (StringUtils.isNotBlank(divida)) {
            where.append(addAND(MultiValueFilter.generateFilters(divida, "a.GUIARECOLHIMENTO")));
        }
        
        if (StringUtils.isNotBlank(subDivida)) {
            where.append(addAND(MultiValueFilter.generateFilters(subDivida, "a.SUBDIVIDA")));
        }
        
        return where.toString();
    }
    
}
