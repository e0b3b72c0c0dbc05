-- Situações atuais (tribMobiliarioSituacao.atual = 'S') do cadastro mobiliário de idkey id cujo tipo de situação é de
-- encerramento, inativo, suspenso ou desatualizado, com a pessoa do mobiliário, as descrições e a marca de encerramento;
-- vazio quando o mobiliário está regular.
SELECT tcm.pessoamobiliario          AS pessoaMobiliario,
       msit.situacaomobiliario       AS situacaoMobiliario,
       pm.descricao                  AS descricao,
       sm.tiposituacaomobiliario     AS tipoSituacaoMobiliario,
       sm.descricao                  AS situacaoDescricao,
       tsm.encerramento              AS encerramento
  FROM tribmobiliariosituacao msit
  JOIN tribsituacaomobiliario sm
    ON sm.situacaomobiliario = msit.situacaomobiliario
  JOIN tribtiposituacaomobiliario tsm
    ON tsm.tiposituacaomobiliario = sm.tiposituacaomobiliario
  LEFT JOIN tribcadastromobiliario tcm
    ON tcm.tribcadastrogeral_idkey = msit.tribcadastrogeral_idkey
  LEFT JOIN tribpessoamobiliario pm
    ON pm.pessoamobiliario = tcm.pessoamobiliario
 WHERE msit.tribcadastrogeral_idkey = :id
   AND msit.atual = 'S'
   AND (tsm.encerramento = 'S' OR tsm.inativo = 'S' OR tsm.suspenso = 'S' OR tsm.desatualizado = 'S')
 ORDER BY msit.sequencia
