-- Itens da consulta de débitos idConsulta (consultaDebitoItem) somados: valor, juros, multa, correção, líquido e
-- honorário. Modelo de String.format: 1º marcador = colunas de agrupamento terminadas em vírgula (ou vazio), 2º = joins
-- extras, 3º = GROUP BY, 4º = ORDER BY; os fragmentos usam os aliases consultadebitoitem, pessoa, divida e tipoTributo.
SELECT %s
       COALESCE(SUM(consultadebitoitem.valor), 0)          AS valor,
       COALESCE(SUM(consultadebitoitem.valorjuros), 0)     AS valorJuros,
       COALESCE(SUM(consultadebitoitem.valormulta), 0)     AS valorMulta,
       COALESCE(SUM(consultadebitoitem.valorcorrecao), 0)  AS valorCorrecao,
       COALESCE(SUM(consultadebitoitem.valorliquido), 0)   AS valorLiquido,
       COALESCE(SUM(consultadebitoitem.valorhonorario), 0) AS valorHonorario
  FROM consultadebitoitem
  LEFT JOIN pessoa
    ON pessoa.pessoa = consultadebitoitem.pessoa
  LEFT JOIN tribguiarecolhimento divida
    ON divida.entidade = consultadebitoitem.entidade
   AND divida.exercicio = consultadebitoitem.exercicio
   AND divida.guiarecolhimento = consultadebitoitem.divida
  LEFT JOIN tribtiporeceita tipoTributo
    ON tipoTributo.tiporeceita = consultadebitoitem.tipotributo
%s
 WHERE consultadebitoitem.idconsultadebito = :idConsulta
%s
%s
