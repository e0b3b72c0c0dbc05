/*
 * Pairs RSQL property paths with the SQL alias.column text they map to, and builds a
 * path-to-column map for a chosen subset of constants. Both getters are private, so
 * getMappingsByEnumNames is how these pairs leave the enum.
 */
package br.com.ralronex.tributos.enums;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum TableAndFieldRsqlToSqlEnum {
    TRIBBAIXAAUTOMATICADETALHE_SEQUENCIAARQUIVO("id.sequenciaArquivo", "TBAD.SEQUENCIAARQUIVO"),
    TRIBTIPOMENSAGEM_CLASSIFICAO("tipoMensagem.classificacao", "TM.CLASSIFICACAO"),
    TRIBTIPOMENSAGEM_ID("tipoMensagem.id", "TM.TIPOMENSAGEM"),
    TRIBTIPOMENSAGEM_DESCRICAO("tipoMensagem.descricao", "TM.DESCRICAO");

    @Getter(AccessLevel.PRIVATE)
    private final String rsqlTableAndField;
    @Getter(AccessLevel.PRIVATE)
    private final String sqlTableAndField;

    /**
     * Keys the map by RSQL path; for example, [TRIBTIPOMENSAGEM_ID] gives
     * {tipoMensagem.id=TM.TIPOMENSAGEM}. Collectors.toMap throws IllegalStateException if the same
     * constant appears twice in the list, since its path would be a duplicate key.
     */
    public static Map<String, String> getMappingsByEnumNames(List<TableAndFieldRsqlToSqlEnum> enumNames) {
        return enumNames.stream()
                .collect(Collectors.toMap(TableAndFieldRsqlToSqlEnum::getRsqlTableAndField, TableAndFieldRsqlToSqlEnum::getSqlTableAndField));
    }
}
