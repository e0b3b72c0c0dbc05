/*
 * Lists database tables by name, each with columns to leave out and a sequence/column entry. Four
 * constructors cover each combination of giving or omitting the exclusion list and the entry.
 * Whatever is passed, idkey ends up in the exclusions, so no constant has an empty list. Where no
 * entry is given, key and value are both empty strings rather than null, so the getter never hands
 * back a null entry.
 */
package br.com.ralronex.tributos.enums;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

@Getter
public enum TabelaViradaExercicio {
    EXERCICIO("exercicio"),
    TRIBEXERCICIOTRIBUTACAO("tribexerciciotributacao"),
    /**
     * A column list puts those names ahead of idkey, so this constant excludes [exercicio_idkey,
     * idkey].
     */
    PARAMETROENTIDADEEXERCICIO("parametroentidadeexercicio", List.of("exercicio_idkey")),
    TRIBENTIDADETRIBUTACAO("tribentidadetributacao"),
    /**
     * The entry's key names a sequence and its value a column. No extra exclusions are given, so
     * only idkey is excluded.
     */
    TRIBPARAMNOTAFISCALAVULSA("tribparamnotafiscalavulsa",
            new AbstractMap.SimpleEntry<>("s05paramnotafiscalavulsa", "idparamnotafiscalavulsa")),
    TRIBRECEITA("tribreceita", List.of("id")),
    TRIBRECEITACONTA("tribreceitaconta"),
    TRIBTIPOMOVIMENTACAOINTEG("tribtipomovimentacaointeg"),
    TRIBGUIARECOLHIMENTO("tribguiarecolhimento", new AbstractMap.SimpleEntry<>("S_TRIBGUIARECOLHIMENTO_ID", "idguiarecolhimento")),
    TRIBGUIARECOLHIMENTORECEITA("tribguiarecolhimentoreceita"),
    TRIBGUIARECOLHIMENTOFORMAPAG("tribguiarecolhimentoformapag", List.of("tribguiarecolhimento_idkey")),
    TRIBGUIAFORMAPAGRECEITA("tribguiaformapagreceita"),
    TRIBGUIAFORMAPAGPARCELA("tribguiaformapagparcela", new AbstractMap.SimpleEntry<>("S05GUIAFORMAPAGPARCELA", "idguiaformapagparcela")),
    TRIBGUIARECOLHIMENTOGRUPOVENC("tribguiarecolhimentogrupovenc"),
    TRIBGUIAGRUPOVENCPARCELA("tribguiagrupovencparcela"),
    TRIBGUIARECEITAESPELHO("tribguiareceitaespelho"),
    TRIBRECEITAPADRAO("tribreceitapadrao", new AbstractMap.SimpleEntry<>("S05RECEITAPADRAO", "idreceitapadrao")),
    TRIBGUIARECOLHIMENTOUSUARIO("tribguiarecolhimentousuario"),
    TRIBENTIDADECORRECAO("tribentidadecorrecao"),
    TRIBENTIDADECORRECAOGUIA("tribentidadecorrecaoguia"),
    TRIBENTIDADERECEITAISENCAO("tribentidadereceitaisencao"),
    TRIBENTIDADECORRECAOINDICE("tribentidadecorrecaoindice"),
    TRIBENTIDADEISENCAOJUROS("tribentidadeisencaojuros"),
    TRIBENTCORRMULTA("tribentcorrmulta"),
    TRIBENTCORRMULTAESPECIAL("tribentcorrmultaespecial"),
    TRIBEXERCICIOMES("tribexerciciomes"),
    TRIBCOEFICIENTECALCULO("tribcoeficientecalculo"),
    TRIBCOEFICIENTECALCULO_CAMPOS("tribcoeficientecalculo_campos"),
    TRIBDOCUMENTOFINALIDADE("tribdocumentofinalidade", List.of("tribentidadetributacao_idkey")),
    TRIBDOCUMENTOTEXTO("tribdocumentotexto"),
    TRIBFISCALPENALIDADE("tribfiscalpenalidade"),
    TRIBTIPOINSCRICAOALVARAGUIA("tribtipoinscricaoalvaraguia", new AbstractMap.SimpleEntry<>("S40TIPOINSCRICAOALVARAGUIA", "idtipoinscricaoalvaraguia")),
    TRIBTIPOROCADA("tribtiporocada"),
    TRIBCOEFICIENTECONSTRUCAO("tribcoeficienteconstrucao", new AbstractMap.SimpleEntry<>("s05idcoeficienteconstrucao", "idcoeficienteconstrucao")),
    /**
     * The only constant built with the three-argument constructor, giving both extra exclusions
     * and an entry. It excludes [tribcadastromobiliario_idkey, tribservico_idkey, idkey].
     */
    TRIBSERVICO("tribservico", List.of("tribcadastromobiliario_idkey", "tribservico_idkey"), new AbstractMap.SimpleEntry<>("S_TRIBSERVICO_ID", "idservico")),
    TRIBSERVICOTAXAMATERIAL("tribservicotaxamaterial"),
    /**
     * Shares TRIBSERVICO's exclusion list but takes no entry, so its sequence pair is the
     * empty-string one.
     */
    TRIBMOBILIARIOSERVICO("tribmobiliarioservico", List.of("tribcadastromobiliario_idkey", "tribservico_idkey")),
    TRIBPARAMPARCDESCONTOGUIA("tribparamparcdescontoguia", new AbstractMap.SimpleEntry<>("S05IDPARAMPARCDESCONTOGUIA", "idparamparcdescontoguia")),
    TRIBPARAMPARCDESCGUIARECEITA("tribparamparcdescguiareceita", new AbstractMap.SimpleEntry<>("S05IDPARAMPARCDESCGUIARECEITA", "idparamparcdescguiareceita")),
    TRIBMOTIVODESCONTO("tribmotivodesconto", new AbstractMap.SimpleEntry<>("SEQ_MOTIVODESCONTO", "motivodesconto")),
    TRIBPARAMETROROCADA("tribparametrorocada"),
    TRIBLOGRADOUROTESTADAEXERCICIO("triblogradourotestadaexercicio"),
    TESTADAGENERICAEXERCICIO("testadagenericaexercicio", new AbstractMap.SimpleEntry<>("s_testadagenerica_exercicio", "id")),
    TRIBBONIFICACAOCOTAUNICA("tribbonificacaocotaunica", new AbstractMap.SimpleEntry<>("S_TRIBBONIFICACAOCOTAUNICA", "idkey")),
    TRIBCONFIGHONORARIO("tribconfighonorario", new AbstractMap.SimpleEntry<>("S05TRIBCONFIGHONORARIO", "id")),
    TRIBBAIXAMANUALSANEPARCONFIG("tribbaixamanualsaneparconfig", new AbstractMap.SimpleEntry<>("s05BaixaManualSaneparConfig", "id")),
    TRIBPGFNCONFIGURACAO("tribpgfnconfiguracao", new AbstractMap.SimpleEntry<>("s05idpgfnconfiguracao", "idpgfnconfiguracao"));

    private final String tableName;

    /*
     * The "idkey" column is always added by the constructors, so there's no need to list it
     * */
    private final List<String> columnsToExclude;

    /**
     * Ends up in every columnsToExclude list: either appended after the given names or used alone.
     */
    private static final String IDKEY = "idkey";

    /**
     * Set to a pair of empty strings by the two constructors that take no entry, so it is never
     * null.
     */
    private final Map.Entry<String, String> sequenceAndColumnName;

    TabelaViradaExercicio(String tableName, List<String> columnsToExclude, Map.Entry<String, String> sequenceAndColumnName) {
        this.tableName = tableName;
        // Flattening the two lists keeps the given order and puts idkey last; for example, [id]
        // becomes [id, idkey]. A null list would fail inside flatMap with a NullPointerException.
        this.columnsToExclude = Stream.of(columnsToExclude, List.of(IDKEY))
                .flatMap(List::stream)
                .collect(Collectors.toList());
        this.sequenceAndColumnName = sequenceAndColumnName;
    }

    TabelaViradaExercicio(String tableName, Map.Entry<String, String> sequenceAndColumnName) {
        this.tableName = tableName;
        // With no extra names, the list holds idkey alone.
        this.columnsToExclude = List.of(IDKEY);
        this.sequenceAndColumnName = sequenceAndColumnName;
    }

    TabelaViradaExercicio(String tableName, List<String> columnsToExclude) {
        this.tableName = tableName;
        this.columnsToExclude = Stream.of(columnsToExclude, List.of(IDKEY))
                .flatMap(List::stream)
                .collect(Collectors.toList());
        // No entry was given, so both sides are empty strings instead of null.
        this.sequenceAndColumnName = new AbstractMap.SimpleEntry<>("", "");
    }

    /**
     * Used by constants that give only a table name: idkey is the sole exclusion and the entry is
     * the empty pair.
     */
    TabelaViradaExercicio(String tableName) {
        this.tableName = tableName;
        this.columnsToExclude = List.of(IDKEY);
        this.sequenceAndColumnName = new AbstractMap.SimpleEntry<>("", "");
    }

}
