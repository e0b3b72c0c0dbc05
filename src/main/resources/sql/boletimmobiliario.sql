-- Espelho do cadastro (dataset BoletimMobiliario): respostas do boletim mobiliário (campos dinâmicos,
-- respostamobiliario), com a descrição do
-- campo e a resposta (o texto, ou o código e a descrição da alternativa escolhida).
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro          AS tipocadastro,
       cg.cadastrogeral         AS cadastrogeral,
       gc.descricao             AS grupo,
       ca.ordem                 AS ordem,
       ca.identificador         AS identificador,
       ca.descricao             AS campo,
       COALESCE(r.valor, CAST(alt.codigo AS VARCHAR(30)) || ' - ' || alt.descricao) AS resposta
  FROM tribcadastrogeral cg
  JOIN respostamobiliario r
    ON r.referencia = cg.idkey
  JOIN campo ca
    ON ca.id = r.idcampo
  LEFT JOIN grupocampo gc
    ON gc.id = ca.idgrupo
  LEFT JOIN alternativa alt
    ON alt.id = r.idalternativa
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY gc.descricao, ca.ordem, ca.descricao
