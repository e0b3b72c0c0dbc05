/*
 * Holds the search criteria for a carnê query and turns them into SQL condition fragments.
 * buildFiltro builds conditions on the tc and p aliases, and buildFiltroDebito builds conditions
 * on the tdpr alias. addFiltroParameters binds the named placeholders that buildFiltro writes, so
 * both must be called with the same field values. Fields that are null or blank add nothing, and
 * if every field is unset the result is an empty string. The entidade field is validated as
 * required and at least 1, but no filter here uses it.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.util.MultiValueFilter;

import java.io.Serializable;
import java.util.Objects;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

@Data
public class FiltroConsultaCarneDTO implements Serializable {
    
    /**
     * Parâmetro obrigatório.
     */
    @Min(value = 1, message = "Informe um número de entidade válido")
    @NotNull(message = "Código da Entidade é obrigatório")
    private Long entidade;
    
    private String carne;
    private String exercicioCarne;
    private String codigoBarras;
    private Long tipoCadastro;
    private String cadastroGeral;
    private String cpfCnpj;
    
    private String nome;
    
    private String exercicioDebito;
    private String divida;
    private String subDivida;
    
    /**
     * Prefixes each clause with " and ", so every fragment must be appended after an existing
     * condition in the caller's where clause.
     */
    private String addAND(String clausula) {
        return " and " + clausula;
    }
    
    /**
     * Método responsável por gerar o filtro da consulta.
     * 
     * @return String
     */
    public String buildFiltro() {
        // Each set field adds one condition, in field order. For example, carne set plus
        // tipoCadastro 3 gives " and <carne clause> and tc.tipocadastro=3".
        StringBuilder filtro = new StringBuilder();
        
        if (StringUtils.isNotBlank(carne)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(carne, "tc.carne")));
        }
        
        if (StringUtils.isNotBlank(exercicioCarne)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(exercicioCarne, "tc.exercicio")));
        }
        
        if (StringUtils.isNotBlank(codigoBarras)) {
            // This is a named placeholder, not an inlined value; addFiltroParameters binds it
            // under the same name "codigoBarras".
            filtro.append(addAND("tc.codigobarras=:codigoBarras"));
        }
        
        if (Objects.nonNull(tipoCadastro)) {
            // %d formats the Long as a plain integer and inlines it into the clause, so no
            // parameter binding is needed for it.
            filtro.append(addAND(String.format("tc.tipocadastro=%d", tipoCadastro)));
        }
        
        if (StringUtils.isNotBlank(cadastroGeral)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(cadastroGeral, "tc.cadastrogeral")));
        }
        
        if (StringUtils.isNotBlank(cpfCnpj)) {
            filtro.append(addAND("p.cnpj_cpf=:cpfCnpj"));
        }
        
        if (StringUtils.isNotBlank(nome)) {
            // The lowercased column is matched against the lowercased, wildcard-wrapped value
            // bound in addFiltroParameters, which gives a case-insensitive substring match.
            filtro.append(addAND("lower(p.nome) like :nome"));
        }
        
        return filtro.toString();
    }
    
    /**
     * Método responsável por adicionar os parâmetros no filtro SQL.
     * 
     * @param parameters
     */
    public void addFiltroParameters(MapSqlParameterSource parameters) {
        
        // These checks mirror buildFiltro, so each placeholder gets a value exactly when its
        // clause was generated; a mismatch would leave a placeholder unbound.
        if (StringUtils.isNotBlank(codigoBarras)) {
            parameters.addValue("codigoBarras", codigoBarras);
        }
        
        if (StringUtils.isNotBlank(cpfCnpj)) {
            parameters.addValue("cpfCnpj", cpfCnpj);
        }
        
        if (StringUtils.isNotBlank(nome)) {
            // For example, "Silva" is bound as "%silva%".
            parameters.addValue("nome", "%" + nome.toLowerCase() + "%");
        }
        
    }
    
    /**
     * Gera o filtro para a tabela de débito.
     * 
     * @return String
     */
    public String buildFiltroDebito() {
        // exercicioDebito, divida and subDivida are used only here, while carne, exercicioCarne,
        // codigoBarras, cpfCnpj and nome are used only in buildFiltro.
        StringBuilder filtroDebito = new StringBuilder();
        
        if (Objects.nonNull(tipoCadastro)) {
            filtroDebito.append(addAND(String.format("tdpr.tipocadastro=%d", tipoCadastro)));
        }
        
        if (StringUtils.isNotBlank(cadastroGeral)) {
            filtroDebito.append(addAND(MultiValueFilter.generateFilters(cadastroGeral, "tdpr.cadastrogeral")));
        }
        
        if (StringUtils.isNotBlank(exercicioDebito)) {
            filtroDebito.append(addAND(MultiValueFilter.generateFilters(exercicioDebito, "tdpr.exercicio")));
        }
        
        if (StringUtils.isNotBlank(divida)) {
            filtroDebito.append(addAND(MultiValueFilter.generateFilters(divida, "tdpr.guiarecolhimento")));
        }
        
        if (StringUtils.isNotBlank(subDivida)) {
            filtroDebito.append(addAND(MultiValueFilter.generateFilters(subDivida, "tdpr.subdivida")));
        }
        
        return filtroDebito.toString();
    }
    
}
